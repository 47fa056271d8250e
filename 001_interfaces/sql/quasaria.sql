-- Database of the program: database quasaria, owned by role dbuser, with schemas icp and filadelfia,
-- the tables and functions the program uses and the rows it needs to start (first login: admin / admin).
--
-- Load it once as a PostgreSQL superuser, after creating the login role the program connects with:
--   psql -U postgres -c "create role dbuser login password 'dbpass'"
--   psql -U postgres -v ON_ERROR_STOP=1 -f 001_interfaces/sql/quasaria.sql
-- It creates the database, so drop an old one first (drop database quasaria).

create database quasaria owner dbuser encoding 'UTF8' template template0;
-- Bare names: log, software and raw_text live in public; is_ativa is found in icp after public,
-- so that log never resolves to icp.log.
alter database quasaria set search_path = "$user", public, icp;

\connect quasaria
set client_encoding = 'UTF8';
set role dbuser;

create schema icp;
create schema filadelfia;

-- ---------------------------------------------------------------------------------------------
-- public
-- ---------------------------------------------------------------------------------------------

create table public.software (
    cod_software integer primary key,
    versao varchar(16)
);

-- Error log: DBSession.handleError copies log.txt here.
create table public.log (
    cod_execucao integer,
    hora timestamp,
    log text,
    cod_software integer
);

-- Text folded for comparisons and sorting: lower case, without accents.
create function public.raw_text(text) returns text language sql immutable strict as $$
    select lower(translate($1,
        'áàâãäéèêëíìîïóòôõöúùûüçñÁÀÂÃÄÉÈÊËÍÌÎÏÓÒÔÕÖÚÙÛÜÇÑ',
        'aaaaaeeeeiiiiooooouuuucnaaaaaeeeeiiiiooooouuuucn'))
$$;

-- ---------------------------------------------------------------------------------------------
-- filadelfia
-- ---------------------------------------------------------------------------------------------

create function filadelfia.translatetosort(text) returns text language sql immutable strict as $$
    select public.raw_text($1)
$$;

create table filadelfia.cidade (
    cod_cidade integer primary key,
    nome varchar(128),
    uf varchar(2)
);

create table filadelfia.bairro (
    cod_bairro serial primary key,
    nome varchar(64),
    cod_cidade integer references filadelfia.cidade
);

create table filadelfia.dia_semana (
    cod_dia_semana serial primary key,
    nome varchar(32)
);

create table filadelfia.estado_civil (
    cod_estado_civil integer primary key,
    nome varchar(64)
);

create table filadelfia.tipo_telefone (
    cod_tipo_telefone integer primary key,
    nome varchar(64)
);

create table filadelfia.escola (
    cod_escola integer primary key,
    nome varchar(128)
);

create table filadelfia.nivel (
    cod_nivel integer primary key,
    nome varchar(128),
    cod_escola integer references filadelfia.escola
);

create table filadelfia.periodo (
    cod_periodo integer primary key,
    nome varchar(64)
);

-- Codes 1, 2, 4 and 6 are tested by FormPrincipal.adicionarReuniao.
create table filadelfia.situacao (
    cod_situacao integer primary key,
    nome varchar(64)
);

create table filadelfia.turma (
    cod_turma integer primary key,
    turma varchar(16),
    cod_nivel integer references filadelfia.nivel,
    cod_dia_semana integer references filadelfia.dia_semana,
    cod_periodo integer references filadelfia.periodo,
    ativo boolean not null default true
);

-- ---------------------------------------------------------------------------------------------
-- icp: addresses and people
-- ---------------------------------------------------------------------------------------------

create table icp.logradouro (
    cod_logradouro serial primary key,
    nome varchar(64)
);

create table icp.vila (
    cod_vila serial primary key,
    nome varchar(64),
    cod_bairro integer references filadelfia.bairro
);

create table filadelfia.pessoa (
    cod_pessoa serial primary key,
    nome varchar(128),
    data_nascimento date,
    cod_lider integer references filadelfia.pessoa,
    cod_celula integer,
    cep varchar(10),
    cod_logradouro integer references icp.logradouro,
    logradouro varchar(128),
    numero integer,
    complemento varchar(128),
    cod_vila integer references icp.vila,
    email text,
    membro boolean default false,
    ativo boolean default true,
    motivo_desativado text
);

create table filadelfia.telefone (
    telefone varchar(14),
    cod_tipo_telefone integer references filadelfia.tipo_telefone,
    cod_pessoa integer references filadelfia.pessoa,
    primary key (telefone, cod_tipo_telefone, cod_pessoa)
);

create table filadelfia.aluno_escola_situacao (
    cod_aluno integer references filadelfia.pessoa,
    cod_escola integer references filadelfia.escola,
    cod_situacao integer references filadelfia.situacao,
    primary key (cod_aluno, cod_escola)
);

-- The turma a student attends (its nível and escola through filadelfia.turma and nivel) and the
-- classes attended there: the Relatório de Alunos (ReportAluno) filters by them.
create table filadelfia.aluno_turma (
    cod_aluno integer references filadelfia.pessoa,
    cod_turma integer references filadelfia.turma,
    primary key (cod_aluno, cod_turma)
);

create table filadelfia.presenca (
    cod_aluno integer references filadelfia.pessoa,
    cod_turma integer references filadelfia.turma,
    data date,
    primary key (cod_aluno, cod_turma, data)
);

-- ---------------------------------------------------------------------------------------------
-- icp: cells
-- ---------------------------------------------------------------------------------------------

-- cod_super is the parent cell (null: top of the tree). A cell with a row in icp.rede is a Rede,
-- one with a row in icp.nacao is a Nação. ativa and motivo_desativado follow icp.celula_historico.
create table icp.celula (
    cod_celula serial primary key,
    nome varchar(64),
    endereco varchar(128),
    numero integer,
    complemento varchar(128),
    referencia varchar(128),
    cep varchar(10),
    hora time,
    data_criacao date,
    cod_lider integer references filadelfia.pessoa,
    cod_dia_semana integer references filadelfia.dia_semana,
    cod_logradouro integer references icp.logradouro,
    cod_vila integer references icp.vila,
    cod_super integer references icp.celula,
    latlong text,
    ativa boolean not null default true,
    motivo_desativado text
);

alter table filadelfia.pessoa add foreign key (cod_celula) references icp.celula;

create table icp.rede (
    cod_rede integer primary key references icp.celula on delete cascade,
    imagem bytea,
    miniatura bytea,
    email text
);

create table icp.nacao (
    cod_nacao integer primary key references icp.celula on delete cascade,
    imagem bytea,
    miniatura bytea,
    email varchar(1024),
    telefone varchar(15)
);

create table icp.nacao_telefone (
    cod_nacao integer references icp.nacao,
    cod_tipo_telefone integer references filadelfia.tipo_telefone,
    telefone varchar(14),
    primary key (cod_nacao, cod_tipo_telefone, telefone)
);

-- For each cell, the Rede and the Nação it belongs to (its own code when it is one, else its
-- parent's). Kept by the triggers below; cod_rede and cod_nacao have no foreign key, because the
-- program deletes a Nação before clearing it here.
create table icp.celula_nacao_rede (
    cod_celula integer primary key references icp.celula on delete cascade,
    cod_rede integer,
    cod_nacao integer
);

-- ativa false: deactivated; true: created ('Criação') or restored ('Restaurado').
create table icp.celula_historico (
    cod_celula integer references icp.celula on delete cascade,
    data timestamp,
    ativa boolean,
    motivo text
);

create table icp.reuniao (
    cod_celula integer references icp.celula on delete cascade,
    data date,
    discipulos_presentes integer,
    discipulos_ausentes integer,
    visitantes integer,
    inicio time,
    termino time,
    primary key (cod_celula, data)
);

create table icp.oferta (
    cod_celula integer references icp.celula on delete cascade,
    data date,
    valor double precision,
    primary key (cod_celula, data)
);

-- ---------------------------------------------------------------------------------------------
-- icp: consolidation, access, encounters, others
-- ---------------------------------------------------------------------------------------------

create table icp.situacao_cons (
    cod_situacao_cons integer primary key,
    nome varchar(64)
);

create table icp.consolidacao (
    cod_consolidacao serial primary key,
    nome varchar(128),
    endereco varchar(128),
    numero integer,
    complemento varchar(128),
    cep varchar(10),
    data_consolidacao date,
    data_limite date,
    data_devolucao date,
    descricao text,
    email text,
    cod_vila integer references icp.vila,
    cod_logradouro integer references icp.logradouro,
    cod_situacao_cons integer references icp.situacao_cons,
    cod_lider integer references filadelfia.pessoa,
    codigo integer,
    cod_responsavel integer references filadelfia.pessoa,
    data_nascimento date,
    data_visita date,
    cod_estado_civil integer references filadelfia.estado_civil,
    cod_celula_encaminhado integer references icp.celula,
    cod_celula integer references icp.celula,
    latlong text
);

create table icp.consolidacao_telefone (
    cod_consolidacao integer references icp.consolidacao,
    cod_tipo_telefone integer references filadelfia.tipo_telefone,
    telefone text,
    primary key (cod_consolidacao, cod_tipo_telefone, telefone)
);

create table icp.permissao (
    cod_permissao serial primary key,
    nome varchar(64),
    relatorio_lideres boolean not null default false,
    ranking boolean not null default false,
    relatorio_reunioes boolean not null default false,
    cadastro_rede boolean not null default false,
    remocao_rede boolean not null default false,
    cadastro_nacao boolean not null default false,
    remocao_nacao boolean not null default false,
    cadastro_celula boolean not null default false,
    remocao_celula boolean not null default false,
    relatorio_abertura_celula boolean not null default false,
    cadastro_usuario boolean not null default false,
    remocao_usuario boolean not null default false,
    editar_tema boolean not null default false,
    cadastro_membro boolean not null default false,
    remocao_membro boolean not null default false,
    cadastro_reuniao boolean not null default false,
    cadastro_consolidacao boolean not null default false,
    ranking_abertura boolean not null default false,
    cadastro_vila boolean not null default false,
    graficos boolean not null default false,
    relatorio_arvore boolean not null default false,
    resumo_geral boolean not null default false,
    relatorio_consolidacao boolean not null default false,
    relatorio_sem_reuniao boolean not null default false,
    cadastro_encontro boolean not null default false,
    remocao_encontro boolean not null default false,
    relatorio_encontro boolean not null default false,
    campanha boolean not null default false,
    relatorio_ministerio boolean not null default false,
    cadastro_nao_membro boolean not null default false,
    ranking_consolidacoes boolean not null default false,
    relatorio_aluno boolean not null default false
);

-- senha: lowercase hex MD5 of the password (icp.Acesso.encrypt). cod_celula null: sees every cell.
create table icp.usuario (
    cod_pessoa integer references filadelfia.pessoa,
    cod_permissao integer references icp.permissao,
    usuario varchar(64),
    senha varchar(64),
    cod_celula integer references icp.celula,
    alterar_senha boolean,
    primary key (cod_pessoa, cod_permissao, usuario)
);

-- limitado: inscriptions are checked against the number of beds.
create table icp.tipo_encontro (
    cod_tipo_encontro integer primary key,
    nome varchar(128),
    limitado boolean not null default false
);

create table icp.encontro (
    cod_encontro serial primary key,
    data_inicio date,
    data_fim date,
    valor double precision,
    descricao text,
    cod_tipo_encontro integer references icp.tipo_encontro,
    cod_rede integer references icp.celula
);

create table icp.quarto (
    cod_quarto integer primary key,
    nome varchar(64)
);

create table icp.cama (
    cod_cama integer primary key,
    nome varchar(64),
    cod_quarto integer references icp.quarto
);

create table icp.pessoa_encontro (
    cod_pessoa integer references filadelfia.pessoa,
    cod_encontro integer references icp.encontro,
    cod_quarto integer references icp.quarto,
    cod_cama integer references icp.cama,
    valor_pago double precision,
    participou boolean,
    cod_celula integer references icp.celula,
    valor_pago_encontro_anterior double precision,
    primary key (cod_pessoa, cod_encontro)
);

create table icp.ministerio (
    cod_ministerio integer primary key,
    nome text not null
);

create table icp.pessoa_ministerio (
    cod_pessoa integer references filadelfia.pessoa,
    cod_ministerio integer references icp.ministerio,
    primary key (cod_pessoa, cod_ministerio)
);

create table icp.etiqueta (
    cod_etiqueta serial primary key,
    largura_folha double precision,
    altura_folha double precision,
    largura_etiqueta double precision,
    altura_etiqueta double precision,
    espaco_coluna double precision,
    espaco_linha double precision,
    margem_superior double precision,
    margem_esquerda double precision,
    etiqueta_linha integer,
    descricao text
);

-- Exchange with the map web page: the program writes (key, 'cancelado', address), the page
-- replaces latlong with the chosen point, the program reads and deletes the row.
create table icp.maps (
    cod_acesso varchar(64),
    latlong text,
    endereco text
);

create table icp.configuracao (
    propriedade varchar(64) primary key,
    valor text
);

-- Audit of consolidation changes.
create table icp.log (
    data timestamp,
    usuario text,
    acao text,
    detalhe text
);

-- ---------------------------------------------------------------------------------------------
-- Functions
-- ---------------------------------------------------------------------------------------------

-- The cell and all cells below it (through cod_super).
create function icp.get_sub_celulas(integer) returns setof integer language sql stable as $$
    with recursive sub(cod_celula) as (
        select cod_celula from icp.celula where cod_celula = $1
        union
        select c.cod_celula from icp.celula c join sub on (c.cod_super = sub.cod_celula)
    )
    select cod_celula from sub
$$;

-- The Rede above the cell (that of its parent).
create function icp.get_rede(integer) returns integer language sql stable as $$
    select cnr.cod_rede from icp.celula c join icp.celula_nacao_rede cnr on (cnr.cod_celula = c.cod_super)
    where c.cod_celula = $1
$$;

-- The latest history row of the cell (none if it has no history).
create function icp.get_last_situation(integer) returns setof icp.celula_historico language sql stable as $$
    select * from icp.celula_historico where cod_celula = $1 order by data desc limit 1
$$;

-- Active now: the latest history row says so; a cell without history counts as active.
create function icp.is_ativa(integer) returns boolean language sql stable as $$
    select coalesce((select ativa from icp.get_last_situation($1)), true)
$$;

-- Dates [inicio, fim) of a year, a month of it (1-12) or a week of that month (1-4; week 4 runs to
-- the month's end). A null year is all time; a null month the whole year; a null week the whole month.
create function icp.periodo(ano integer, mes integer, semana integer, out inicio date, out fim date)
language sql immutable as $$
    select case when ano is null then date '-infinity'
                when mes is null then make_date(ano, 1, 1)
                when semana is null then make_date(ano, mes, 1)
                else make_date(ano, mes, 1) + 7 * (semana - 1) end,
           case when ano is null then date 'infinity'
                when mes is null then make_date(ano + 1, 1, 1)
                when semana is null or semana >= 4 then (make_date(ano, mes, 1) + interval '1 month')::date
                else make_date(ano, mes, 1) + 7 * semana end
$$;

-- Active at some time in the period: active when it began, or activated during it. Without a
-- year it is the cell's state now.
create function icp.is_ativa(integer, integer, integer, integer) returns boolean language sql stable as $$
    select case when $2 is null then icp.is_ativa($1) else
        exists (select 1 from icp.celula_historico h, icp.periodo($2, $3, $4) p
                where h.cod_celula = $1 and h.ativa and h.data >= p.inicio and h.data < p.fim)
        or coalesce((select h.ativa from icp.celula_historico h, icp.periodo($2, $3, $4) p
                     where h.cod_celula = $1 and h.data < p.inicio order by h.data desc limit 1),
                    not exists (select 1 from icp.celula_historico h where h.cod_celula = $1))
    end
$$;

-- Figures of every cell under cod_celula (all cells when null) in the period: meetings held,
-- average present and absent disciples, visitors and offerings summed.
create function icp.get_rank_dados(integer, integer, integer, integer)
returns table (cod_celula integer, reunioes double precision, presentes double precision,
               ausentes double precision, visitantes double precision, ofertas double precision)
language sql stable as $$
    select c.cod_celula,
           coalesce(r.reunioes, 0), coalesce(r.presentes, 0), coalesce(r.ausentes, 0),
           coalesce(r.visitantes, 0), coalesce(o.ofertas, 0)
    from icp.celula c
    cross join icp.periodo($2, $3, $4) p
    left join lateral (select count(*)::double precision as reunioes,
                              avg(x.discipulos_presentes)::double precision as presentes,
                              avg(x.discipulos_ausentes)::double precision as ausentes,
                              sum(x.visitantes)::double precision as visitantes
                       from icp.reuniao x
                       where x.cod_celula = c.cod_celula and x.data >= p.inicio and x.data < p.fim) r on true
    left join lateral (select sum(y.valor) as ofertas
                       from icp.oferta y
                       where y.cod_celula = c.cod_celula and y.data >= p.inicio and y.data < p.fim) o on true
    where $1 is null or c.cod_celula in (select icp.get_sub_celulas($1))
$$;

create function icp.get_rank_reunioes(integer, integer, integer, integer)
returns table (cod_celula integer, valor double precision) language sql stable as $$
    select cod_celula, reunioes from icp.get_rank_dados($1, $2, $3, $4)
$$;

create function icp.get_rank_presentes(integer, integer, integer, integer)
returns table (cod_celula integer, valor double precision) language sql stable as $$
    select cod_celula, presentes from icp.get_rank_dados($1, $2, $3, $4)
$$;

create function icp.get_rank_ausentes(integer, integer, integer, integer)
returns table (cod_celula integer, valor double precision) language sql stable as $$
    select cod_celula, ausentes from icp.get_rank_dados($1, $2, $3, $4)
$$;

create function icp.get_rank_visitantes(integer, integer, integer, integer)
returns table (cod_celula integer, valor double precision) language sql stable as $$
    select cod_celula, visitantes from icp.get_rank_dados($1, $2, $3, $4)
$$;

create function icp.get_rank_ofertas(integer, integer, integer, integer)
returns table (cod_celula integer, valor double precision) language sql stable as $$
    select cod_celula, ofertas from icp.get_rank_dados($1, $2, $3, $4)
$$;

-- General score, a fraction 0..1: the mean of meetings, present disciples, visitors and offerings,
-- each divided by the best value among the ranked cells (absences do not count).
create function icp.get_rank_geral(integer, integer, integer, integer)
returns table (cod_celula integer, valor double precision) language sql stable as $$
    select cod_celula,
           (coalesce(reunioes / nullif(max(reunioes) over (), 0), 0)
            + coalesce(presentes / nullif(max(presentes) over (), 0), 0)
            + coalesce(visitantes / nullif(max(visitantes) over (), 0), 0)
            + coalesce(ofertas / nullif(max(ofertas) over (), 0), 0)) / 4
    from icp.get_rank_dados($1, $2, $3, $4)
$$;

-- ---------------------------------------------------------------------------------------------
-- Triggers
-- ---------------------------------------------------------------------------------------------

-- Recomputes icp.celula_nacao_rede for the cell and every cell below it, from its parent's row.
create function icp.atualiza_celula_nacao_rede(integer) returns void language sql as $$
    with recursive t(cod_celula, cod_rede, cod_nacao) as (
        select c.cod_celula,
               case when exists (select 1 from icp.rede r where r.cod_rede = c.cod_celula) then c.cod_celula else p.cod_rede end,
               case when exists (select 1 from icp.nacao n where n.cod_nacao = c.cod_celula) then c.cod_celula else p.cod_nacao end
        from icp.celula c left join icp.celula_nacao_rede p on (p.cod_celula = c.cod_super)
        where c.cod_celula = $1
        union
        select c.cod_celula,
               case when exists (select 1 from icp.rede r where r.cod_rede = c.cod_celula) then c.cod_celula else t.cod_rede end,
               case when exists (select 1 from icp.nacao n where n.cod_nacao = c.cod_celula) then c.cod_celula else t.cod_nacao end
        from icp.celula c join t on (c.cod_super = t.cod_celula)
    )
    insert into icp.celula_nacao_rede (cod_celula, cod_rede, cod_nacao)
    select cod_celula, cod_rede, cod_nacao from t
    on conflict (cod_celula) do update set cod_rede = excluded.cod_rede, cod_nacao = excluded.cod_nacao
$$;

create function icp.celula_nacao_rede_trigger() returns trigger language plpgsql as $$
begin
    if tg_table_name = 'celula' then
        perform icp.atualiza_celula_nacao_rede(new.cod_celula);
    elsif tg_table_name = 'rede' then
        perform icp.atualiza_celula_nacao_rede(case when tg_op = 'DELETE' then old.cod_rede else new.cod_rede end);
    else
        perform icp.atualiza_celula_nacao_rede(case when tg_op = 'DELETE' then old.cod_nacao else new.cod_nacao end);
    end if;
    return null;
end
$$;

create trigger celula_nacao_rede after insert on icp.celula
    for each row execute function icp.celula_nacao_rede_trigger();
create trigger celula_nacao_rede_super after update of cod_super on icp.celula
    for each row when (old.cod_super is distinct from new.cod_super) execute function icp.celula_nacao_rede_trigger();
create trigger celula_nacao_rede after insert or delete on icp.rede
    for each row execute function icp.celula_nacao_rede_trigger();
create trigger celula_nacao_rede after insert or delete on icp.nacao
    for each row execute function icp.celula_nacao_rede_trigger();

-- Keeps icp.celula.ativa and motivo_desativado in step with the cell's history.
create function icp.celula_historico_trigger() returns trigger language plpgsql as $$
declare
    cod integer := case when tg_op = 'DELETE' then old.cod_celula else new.cod_celula end;
begin
    update icp.celula set ativa = icp.is_ativa(cod),
        motivo_desativado = case when icp.is_ativa(cod) then null else (select motivo from icp.get_last_situation(cod)) end
    where cod_celula = cod;
    return null;
end
$$;

create trigger celula_ativa after insert or delete on icp.celula_historico
    for each row execute function icp.celula_historico_trigger();

-- ---------------------------------------------------------------------------------------------
-- Rows the program needs
-- ---------------------------------------------------------------------------------------------

-- icp.Versao checks this version at start.
insert into public.software (cod_software, versao) values (2, '3.0.3');

insert into icp.configuracao (propriedade, valor) values ('tema', 'Tema do ano');

insert into filadelfia.dia_semana (nome) values
    ('Domingo'), ('Segunda-feira'), ('Terça-feira'), ('Quarta-feira'), ('Quinta-feira'), ('Sexta-feira'), ('Sábado');

insert into icp.logradouro (nome) values
    ('Rua'), ('Avenida'), ('Travessa'), ('Alameda'), ('Praça'), ('Rodovia'), ('Estrada');

insert into filadelfia.tipo_telefone (cod_tipo_telefone, nome) values
    (1, 'Residencial'), (2, 'Celular'), (3, 'Comercial');

insert into filadelfia.estado_civil (cod_estado_civil, nome) values
    (1, 'Solteiro(a)'), (2, 'Casado(a)'), (3, 'Divorciado(a)'), (4, 'Viúvo(a)');

insert into icp.situacao_cons (cod_situacao_cons, nome) values
    (1, 'Integrado à célula'), (2, 'Não encontrado'), (3, 'Endereço não existe'), (4, 'Não quis participar');

insert into icp.tipo_encontro (cod_tipo_encontro, nome, limitado) values
    (1, 'Encontro com Deus', true), (2, 'Pré-Encontro', false), (3, 'Pós-Encontro', false);

insert into icp.ministerio (cod_ministerio, nome) values
    (1, 'Louvor'), (2, 'Intercessão'), (3, 'Infantil'), (4, 'Recepção');

insert into filadelfia.cidade (cod_cidade, nome, uf) values
    (1, 'Curitiba', 'PR'), (2, 'Londrina', 'PR'), (3, 'Maringá', 'PR'), (4, 'Ponta Grossa', 'PR'), (5, 'Cascavel', 'PR');

-- Vilas (icp.vila) are added in the program, each in one of these bairros.
insert into filadelfia.bairro (nome, cod_cidade) values
    ('Centro', 1), ('Água Verde', 1), ('Boqueirão', 1), ('Portão', 1), ('Santa Felicidade', 1);

-- Codes as FormPrincipal.adicionarReuniao reads them: 1, 2 and 4 may register meetings.
insert into filadelfia.situacao (cod_situacao, nome) values
    (1, 'Cursando'), (2, 'Formando'), (4, 'Formado');

-- The program compares these names: 'Secretário de Consolidação' and 'Encontro' open the
-- consolidation screen, 'Secretário da Rede' shows the logo instead of the ranking, 'Líder de Nação'
-- edits only its own consolidations.
insert into icp.permissao (nome, relatorio_lideres, ranking, relatorio_reunioes, cadastro_rede, remocao_rede,
    cadastro_nacao, remocao_nacao, cadastro_celula, remocao_celula, relatorio_abertura_celula, cadastro_usuario,
    remocao_usuario, editar_tema, cadastro_membro, remocao_membro, cadastro_reuniao, cadastro_consolidacao,
    ranking_abertura, cadastro_vila, graficos, relatorio_arvore, resumo_geral, relatorio_consolidacao,
    relatorio_sem_reuniao, cadastro_encontro, remocao_encontro, relatorio_encontro, campanha, relatorio_ministerio,
    cadastro_nao_membro, ranking_consolidacoes, relatorio_aluno)
values ('Administrador', true, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
    true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true);

insert into icp.permissao (nome, cadastro_consolidacao, relatorio_consolidacao, ranking_consolidacoes, cadastro_vila)
values ('Secretário de Consolidação', true, true, true, true);

insert into icp.permissao (nome, cadastro_encontro, remocao_encontro, relatorio_encontro, cadastro_nao_membro)
values ('Encontro', true, true, true, true);

insert into icp.permissao (nome, relatorio_lideres, ranking, relatorio_reunioes, cadastro_nacao, cadastro_celula,
    remocao_celula, cadastro_membro, remocao_membro, cadastro_reuniao, cadastro_consolidacao, relatorio_arvore,
    relatorio_consolidacao, relatorio_sem_reuniao)
values ('Secretário da Rede', true, true, true, true, true, true, true, true, true, true, true, true, true);

insert into icp.permissao (nome, relatorio_lideres, ranking, relatorio_reunioes, cadastro_celula, cadastro_membro,
    cadastro_reuniao, cadastro_consolidacao, relatorio_arvore, relatorio_consolidacao)
values ('Líder de Nação', true, true, true, true, true, true, true, true, true);

-- First login: admin / admin (senha = md5 of 'admin'); the program asks for a new password.
insert into filadelfia.pessoa (nome, membro, ativo) values ('Administrador', true, true);
insert into icp.usuario (cod_pessoa, cod_permissao, usuario, senha, cod_celula, alterar_senha)
select p.cod_pessoa, pm.cod_permissao, 'admin', '21232f297a57a5a743894a0e4a801fc3', null, true
from filadelfia.pessoa p, icp.permissao pm
where p.nome = 'Administrador' and pm.nome = 'Administrador';
